#!/usr/bin/env python3
# Stands for the proxy's version server, https://www.webdebugger.example/latest.do (and latest-auto.do):
# answers every POST with the version given ("" for no answer). Usage: stubs/version_server.py VERSION [PORT] [DIR]
# Writes into DIR (default /tmp/versionstub) a self-signed cert, truststore.p12 (password changeit) and a hosts file.
import http.server, os, ssl, subprocess, sys
a = sys.argv + [443, '/tmp/versionstub'][len(sys.argv) - 2:]
v, d = a[1], a[3]
f = lambda n: os.path.join(d, n)
os.makedirs(d, exist_ok=True)
open(f('hosts'), 'w').write('127.0.0.1 www.webdebugger.example\n')
if not os.path.exists(f('truststore.p12')):
    subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '30', '-subj', '/CN=www.webdebugger.example',
                    '-addext', 'subjectAltName=DNS:www.webdebugger.example', '-keyout', f('key.pem'), '-out', f('cert.pem')], check=True)
    subprocess.run(['keytool', '-importcert', '-noprompt', '-file', f('cert.pem'), '-keystore', f('truststore.p12'),
                    '-storetype', 'PKCS12', '-storepass', 'changeit'], check=True)

class Handler(http.server.BaseHTTPRequestHandler):
    def do_POST(self):
        self.rfile.read(int(self.headers.get('Content-Length', 0)))
        body = (v + '\n').encode()
        self.send_response(200)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

server = http.server.HTTPServer(('127.0.0.1', int(a[2])), Handler)
context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
context.load_cert_chain(f('cert.pem'), f('key.pem'))
server.socket = context.wrap_socket(server.socket, server_side=True)
server.serve_forever()
